/*
 * True when no install date is stored or the given date equals it; the month must be zero-based
 * like the saved Calendar value.
 */
package com.ixleto.jingzi;

public class InstallDateChecker {
    public static boolean isInstallDateMatch(PrefStore prefStore, int year, int month, int day) {
        return prefStore.isInstallDateMissing() || (year == prefStore.getInstallYear() && month == prefStore.getInstallMonth() && day == prefStore.getInstallDay());
    }
}
