/*
 * Collects integer result codes as static constants: two success values (0 and 1, the second also
 * meaning logout) and several error codes. Some error codes are decimal and some are hex.
 * ErrorCommonString gives the text paired with ErrorCommon.
 */
package com.ixrorio.hspls;

/**
 * Result Code and Error definitions
 */
public class SilosConstants {

    public final static int ResultSuccess               = 0;
    public final static int ResultSuccessAndLogout      = 1;

    public final static int ErrorConnectionFail         = 9998;
    public final static int ErrorInvalidXdrOperation    = 9997;
    public final static int ErrorTimeOut                = 0x8000C001;
    public final static int ErrorCommon                 = 9991;
    public final static String ErrorCommonString        = "Common Error";

    public final static int ErrorInvalidData            = 0x81000086;
    public final static int ErrorOpenIdDoesNotTiedToSno = 0x81000098;
    public final static int ErrorSnoIsAlreadyExists     = 0x81000067;
    public final static int ErrorThereIsAnotherPlayingHistory = 0x81000097;
    public final static int ErrorWithdrawnUser          = 0x81000005;
    public final static int ErrorPunishedUser           = 0x81000006;


}
