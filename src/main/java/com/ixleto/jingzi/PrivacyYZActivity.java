package com.ixleto.jingzi;

/**
 * The privacy policy page opened before the user has agreed to it (see AppUtils.openPolicyPage);
 * it shows the same local page as PolicyActivity.
 */
public class PrivacyYZActivity extends PolicyActivity {
}
