/*
 * Holds one account-server response together with the request string that produced it and its
 * creation time, so a repeated request can be matched and old entries expired.
 */
package de.elvevio.railroad.payment;

import org.apache.commons.lang3.StringUtils;

public class AccountServerCacheItem {

    private String params;
    private String result;
    private long created;

    public AccountServerCacheItem( String params, String result){
        this.params = params;
        this.result = result;
        this.created = System.currentTimeMillis();
    }


    public boolean fits(String params){
        return StringUtils.equals( params, this.params );
    }

    public String getResult() {
        return result;
    }

    /**
     * True once more than maxAge milliseconds have passed since construction; an entry exactly
     * maxAge old still counts as fresh.
     */
    public boolean isOlderThan(long maxAge) {
        return created < System.currentTimeMillis() - maxAge;
    }
}
