package com.ixleto.jingzi;

/**
 * Never instantiated; the private constructor is the only member.
 */
public final class R$attr {
    private R$attr() {
    }
}
