package galvira;

/**
 * Base64 of the game-server protocol: standard alphabet, '=' padding, no line breaks.
 */
public class Base64 
{
	public static String encode( byte[] aSource )
	{
		return java.util.Base64.getEncoder().encodeToString( aSource );
	}
	
	// White space is skipped; any other character outside the alphabet is an error.
	public static byte[] decode( byte[] aSource ) throws Base64DecoderException
	{
		try 
		{
			return java.util.Base64.getDecoder().decode( new String( aSource, java.nio.charset.StandardCharsets.US_ASCII ).replaceAll( "\\s", "" ) );
		} 
		catch ( IllegalArgumentException e ) 
		{
			throw new Base64DecoderException( e.getMessage() );
		}
	}
}
