// Stand-in for a billing service: every payment answers unpaid.
package com.standin.pay;

public class PayService {

    public static String pay(String orderNo) {
        return "unpaid";
    }
}
