package com.pritavan.ypp.sdk.Modules;

/**
 * Four values returned together, such as a validation's outcome, status, message and code.
 */
public class Quadruples<A, B, C, D> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;

    public Quadruples(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
