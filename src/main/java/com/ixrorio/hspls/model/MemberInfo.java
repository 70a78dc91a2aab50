package com.ixrorio.hspls.model;

/**
 * The logged-in member as the Silos server reported it.
 */
public class MemberInfo {
    /**
     * All fields are final, so each login builds a new MemberInfo.
     */
    private final long memberNo;
    private final int age;
    /**
     * May be null or empty as reported. The executor keeps it as the last login id only when it is
     * neither.
     */
    private final String idpUserId;
    private final String nickname;
    private final String oAuthUserId;
    private final int oAuthProvider;

    public MemberInfo(long memberNo, int age, String idpUserId, String nickname, String oAuthUserId, int oAuthProvider) {
        this.memberNo = memberNo;
        this.age = age;
        this.idpUserId = idpUserId;
        this.nickname = nickname;
        this.oAuthUserId = oAuthUserId;
        this.oAuthProvider = oAuthProvider;
    }

    public long getMemberNo() {
        return memberNo;
    }

    public int getAge() {
        return age;
    }

    public String getIdpUserId() {
        return idpUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOAuthUserId() {
        return oAuthUserId;
    }

    public int getOAuthProvider() {
        return oAuthProvider;
    }
}
