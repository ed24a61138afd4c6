/*
 * Holds one cookie's fields and turns it into a request-header pair. Identity rests on key and
 * domain alone, so two copies of the same cookie with different values count as duplicates in
 * hash-based collections.
 */
package com.netease.mail.dealer.pojo;

/**
 * A cookie as the API server sends it. expires is a lifetime in seconds; 0 or less makes a
 * session cookie. Two cookies are equal when key and domain are.
 */
public class Cookie {

    private String key;
    private String value;
    private String domain;
    private long expires;
    private boolean httpOnly;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    public void setHttpOnly(boolean httpOnly) {
        this.httpOnly = httpOnly;
    }

    /**
     * Only key and value go in; domain, expiry and httpOnly are left out. A null field prints as
     * the text null, so key x with a null value gives x=null.
     */
    public String toCookieString() {
        return key + "=" + value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Cookie)) {
            return false;
        }
        Cookie other = (Cookie) o;
        return equal(key, other.key) && equal(domain, other.domain);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal cookies always hash alike. A
        // null field counts as 0, so a cookie whose key and domain are both null hashes to 0.
        return 31 * (key == null ? 0 : key.hashCode()) + (domain == null ? 0 : domain.hashCode());
    }

    /**
     * Null-safe string comparison: two nulls are equal, and null is never equal to a non-null
     * string.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
