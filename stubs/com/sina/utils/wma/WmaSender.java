/*
 * Stand-in for the SMS library's sender (com.sina.utils.wma), which cannot be had. Sending an SMS
 * buys a locked fighter, which is billing: this stand-in sends nothing and always answers unpaid.
 */
package com.sina.utils.wma;

public class WmaSender
{
    private final WmaCallback callback;
    private String url;

    /**
     * The real library throws ClassNotFoundException on a phone without messaging; this one never
     * does.
     */
    public WmaSender(WmaCallback callback) throws ClassNotFoundException
    {
        this.callback = callback;
    }

    public void open(String url)
    {
        this.url = url;
    }

    /**
     * Nothing is sent, so the callback hears at once that the message was not paid for.
     */
    public void send(String addr, String msg, String extra)
    {
        callback.onSendResult(url, addr, msg, false);
    }
}
