package XDR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOffline;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline4;
import com.ixrorio.hsp.xdr.hsp13.request.ReqWithdrawAccount;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004.HSPLSXDRIDPAutoLogInReq_v1_004_1;
import com.ixrorio.hspls.util.ByteUtil;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class MessageTest {

	@Test
	public void roundTripKeepsEveryFieldType() throws Exception {
		HSPLSXDRIDPAutoLogInReq_v1_004_1 req = new HSPLSXDRIDPAutoLogInReq_v1_004_1();
		// A non-ASCII value exercises multi-byte string encoding.
		req.machineID_ = "端末-1";
		req.osType_ = 2;
		req.biData_.put("MARKET_CODE", "GOOGLE");
		req.extraData_.put("NICKNAME", "");
		// (1L << 40) + 5 = 1099511627781 needs more than 32 bits, so a truncated long would show.
		req.autoLogInAuthDataID_ = (1L << 40) + 5;
		req.autoLogInAuthData_ = ByteUtil.toVector(new byte[] { 1, -2, 3 });
		byte[] data = req.Save();
		assertEquals(req.GetLength(), data.length);
		// XDR pads every item to a 4-byte boundary, so the whole message is a multiple of 4.
		assertEquals(0, data.length % 4);
		// The first big-endian int of a saved message is its message ID.
		assertEquals(HSPLSXDRIDPAutoLogInReq_v1_004_1.nMsgID, ByteBuffer.wrap(data).getInt());

		// loaded from an offset, with the bytes consumed returned
		byte[] shifted = new byte[data.length + 3];
		// Three leading bytes put the message at an unaligned offset, so Load must start at its
		// offset argument.
		System.arraycopy(data, 0, shifted, 3, data.length);
		HSPLSXDRIDPAutoLogInReq_v1_004_1 back = new HSPLSXDRIDPAutoLogInReq_v1_004_1();
		assertEquals(data.length, back.Load(shifted, 3));
		assertEquals("端末-1", back.machineID_);
		// A string field that was never set loads back as an empty string.
		assertEquals("", back.telecom_);
		assertEquals(2, back.osType_);
		assertEquals(req.biData_, back.biData_);
		assertEquals(req.extraData_, back.extraData_);
		assertEquals((1L << 40) + 5, back.autoLogInAuthDataID_);
		assertArrayEquals(new byte[] { 1, -2, 3 }, ByteUtil.toByte(back.autoLogInAuthData_));

		// a struct of short, int, long and string fields inside a message
		ReqSetOnline4 online = new ReqSetOnline4();
		// Negative values check that signed fields keep their sign through the round trip.
		online.header.verProtocol = -2;
		online.header.gameNo = 10178;
		online.header.transactionId = -7;
		online.header.reserved = "{\"timezone\":\"+09:00\"}";
		online.memberNo = 100000001L;
		ReqSetOnline4 onlineBack = new ReqSetOnline4();
		onlineBack.Load(online.Save(), 0);
		assertEquals(-2, onlineBack.header.verProtocol);
		assertEquals(10178, onlineBack.header.gameNo);
		assertEquals(-7, onlineBack.header.transactionId);
		assertEquals(online.header.reserved, onlineBack.header.reserved);
		assertEquals(100000001L, onlineBack.memberNo);

		// a message that implements IMessage itself, over the serializer's buffer forms
		ReqWithdrawAccount withdraw = new ReqWithdrawAccount();
		withdraw.header.memberNo = 42;
		withdraw.header.authTicket = "ticket";
		ReqWithdrawAccount withdrawBack = new ReqWithdrawAccount();
		withdrawBack.Load(withdraw.Save(), 0);
		assertEquals(42, withdrawBack.header.memberNo);
		assertEquals("ticket", withdrawBack.header.authTicket);
	}

	@Test
	public void wrongIdOrOffsetIsRefused() throws Exception {
		final byte[] offline = new ReqSetOffline().Save();
		// A buffer holding another message's ID is refused rather than misread.
		assertThrows(XDRException.class, () -> new ReqSetOnline4().Load(offline, 0));
		assertThrows(XDRException.class, () -> new ReqWithdrawAccount().Load(offline, 0));
		// An offset at the array's end leaves no bytes to read.
		assertThrows(XDRException.class, () -> new ReqSetOffline().Load(offline, offline.length));
		// a length no message can have
		final byte[] bad = new ReqSetOnline4().Save();
		// This writes -1 at byte offset 4 + 16 + 4 + 8 + 8 = 40.
		ByteBuffer.wrap(bad).putInt(4 + 4 * 4 + 4 + 8 + 8, -1);
		assertThrows(XDRException.class, () -> new ReqSetOnline4().Load(bad, 0));
	}
}
