/*
 * Holds values shared across the app. DOMAIN_URL is a bare host that link and permission checks
 * compare against Uri hosts, and INITIAL_URL prefixes it with https. bankDomains feeds isBankUrl.
 */
package com.quavelin.app

const val SPLASH_DURATION = 2000L
const val DOMAIN_URL = "webapp-home.example"

const val INITIAL_URL = "https://${DOMAIN_URL}"

const val NOTIF_CHANNEL_ID = "NOTIF_CHANNEL_ID"

const val BACK_PRESS_EXIT_DURATION = 2000L

const val TAG = "AppDebug"

val bankDomains = listOf(
    // ===== Core Payment Gateways =====
    "shaparak.ir",
    "sep.ir",
    "pec.ir",
    "pep.co.ir",
    "ebank.ir",
    "payman.ir",
    "ipg.ir",
    "irankish.com",
    "sadadpsp.ir",
    "behpardakht.com",
    "asanpardakht.com",
    "asanpardakht.ir",

    // ===== Known Payment Services =====
    "zarinpal.com",
    "nextpay.org",
    "idpay.ir",
    "pay.ir",
    "zibal.ir",
    "aqayepardakht.ir",
    "sepal.ir",
    "payping.ir",
    "yekpay.com",
    "digipay.ir",
    "mydigipay.com",
    "vandar.io",
    "bitpay.ir",
    "poolam.ir",
    "paystar.ir",
    "jibit.ir",
    "finotech.ir",
    "fanpay.ir",
    "iranpay.ir",
    "rayanpay.com",
    "sizpay.ir"
)
