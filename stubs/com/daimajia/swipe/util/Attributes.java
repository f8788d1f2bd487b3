// Stand-in for daimajia swipe's Attributes: how many rows a swipe adapter keeps open.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode { Single, Multiple }
}
