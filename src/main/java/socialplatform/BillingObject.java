/*
 * Holds one purchase record (signed data, signature, two ids and an integer state) in public
 * fields, with PurchaseState giving names to the state values.
 */
package socialplatform;

public class BillingObject
{
	public enum PurchaseState
	{
		REQUESTED,
		PURCHASED,
		USER_CANCELED,		
		ERROR_OCCURED,
		WAIT_CONSUME;
		/**
		 * Indexes follow declaration order, so 0 gives REQUESTED and 4 gives WAIT_CONSUME; any
		 * value outside that range, such as -1 or 5, gives USER_CANCELED.
		 */
		public static PurchaseState valueOf(int o) { PurchaseState[] values = PurchaseState.values(); return (o < 0 || o >= values.length) ? USER_CANCELED : values[o]; }
	}
	
	public BillingObject(String strSignedData, String strSignature, String strTID, String strPID, int iState)
	{
        m_strSignedData = strSignedData;     
        m_strSignature = strSignature; 
        m_strTID = strTID;
        m_strPID = strPID;
        m_iState = iState;        
    }
	
	public String m_strSignedData;
	public String m_strSignature;
	public String m_strTID;
	public String m_strPID;
	public int m_iState;
}
