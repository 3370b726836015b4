/*
 * Holds one profile's SIP and survey connection settings as an immutable value, with every field
 * defaulted so a profile can be built from any subset of them.
 */
package org.zaldedor.mt2mobile

/**
 * Only SIPProxy and SIPStun may be null; every other field falls back to a placeholder string when
 * omitted.
 */
data class UserProfile(
    val Title: String = "Default Title",
    val SIP_PROGRAMM: String = "Default SIP Program",
    val SIPLogin: String = "default_login",
    val SIPServer: String = "default.server.com",
    val SIPProxy: String? = null,
    val SIPStun: String? = null,
    val SIPDomain: String = "default.domain.com",
    val SIPPassword: String = "default_password",

    val SURVEY_PROGRAMM: String = "Default Survey Program",
    val SurvayServer: String = "default.survey.server.com",
    val SurvayClient: String = "default_client",
    val SurvayLogin: String = "default_survey_login",
    val SurvayPassword: String = "default_survey_password"
)
