/*
 * Maps the resource type names used in JSON to constants, with OTHER as the catch-all. Gson reads
 * and writes each constant through its @JsonKey text, such as "IBM AS400" for IBM_AS400.
 * fromResourceType resolves either a constant name or a numeric server type id.
 */
package com.calvodex.pam360.util

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey
import com.google.gson.annotations.Expose as SensitiveField

@Keep
enum class ResourceType(var resourceName:String) {
    OTHER(""),

    @SensitiveField
    @JsonKey(value="IBM AS400")
    IBM_AS400("IBM AS400"),

    @SensitiveField
    @JsonKey(value="File Store")
    FILE_STORE("File Store"),

    @SensitiveField
    @JsonKey(value="Key Store")
    KEY_STORE("Key Store"),

    @SensitiveField
    @JsonKey(value="VMware ESXi")
    VMWARE_ESXI("VMware ESXi"),

    @SensitiveField
    @JsonKey(value="Cisco PIX")
    CISCO_PIX("Cisco PIX"),

    @SensitiveField
    @JsonKey(value="Juniper NetScreen ScreenOS")
    JUNIPER_NETSCREEN_SCREENOS("Juniper NetScreen ScreenOS"),

    @SensitiveField
    @JsonKey(value="HP UNIX")
    HP_UNIX("HP UNIX"),

    @SensitiveField
    @JsonKey(value="HP iLO")
    HP_ILO("HP iLO"),

    @SensitiveField
    @JsonKey(value="IBM AIX")
    IBM_AIX("IBM AIX"),

    @SensitiveField
    @JsonKey(value="LDAP Server")
    LDAP_SERVER("LDAP Server"),

    @SensitiveField
    @JsonKey(value="License Store")
    LICENSE_STORE("License Store"),

    @SensitiveField
    @JsonKey(value="Linux")
    LINUX("Linux"),

    @SensitiveField
    @JsonKey(value="Mac")
    MAC("Mac"),

    @SensitiveField
    @JsonKey(value="MS SQL Server")
    MS_SQL_SERVER("MS SQL Server"),

    @SensitiveField
    @JsonKey(value="MySQL Server")
    MYSQL_SERVER("MySQL Server"),

    @SensitiveField
    @JsonKey(value="Oracle ALOM")
    ORACLE_ALOM("Oracle ALOM"),

    @SensitiveField
    @JsonKey(value="Oracle DB Server")
    ORACLE_DB_SERVER("Oracle DB Server"),

    @SensitiveField
    @JsonKey(value="Oracle ILOM")
    ORACLE_ILOM("Oracle ILOM"),

    @SensitiveField
    @JsonKey(value="Oracle XSCF")
    ORACLE_XSCF("Oracle XSCF"),

    @SensitiveField
    @JsonKey(value="Cisco IOS")
    CISCO_IOS("Cisco IOS"),

    @SensitiveField
    @JsonKey(value="HP ProCurve")
    HP_PROCURVE("HP ProCurve"),

    @SensitiveField
    @JsonKey(value="Solaris")
    SOLARIS("Solaris"),

    @SensitiveField
    @JsonKey(value="Cisco Cat OS")
    CISCO_CAT_OS("Cisco Cat OS"),

    @SensitiveField
    @JsonKey(value="Sybase ASE")
    SYBASE_ASE("Sybase ASE"),

    @SensitiveField
    @JsonKey(value="Web Site Accounts")
    WEB_SITE_ACCOUNTS("Web Site Accounts"),

    @SensitiveField
    @JsonKey(value="Windows")
    WINDOWS("Windows"),

    @SensitiveField
    @JsonKey(value="Microsoft Entra ID")
    MICROSOFT_ENTRA_ID("Microsoft Entra ID"),

    @SensitiveField
    @JsonKey(value="WindowsDomain")
    WINDOWSDOMAIN("WindowsDomain");

    companion object {

        /**
         * @param value String name of the ResourceType or a server type id
         */
        fun fromResourceType(value:String?):ResourceType? {
            // Text is matched against constant names exactly and case-sensitively: "LINUX" gives
            // LINUX, but "Linux", the JSON label, gives OTHER. The final let turns every null into
            // OTHER, including null or blank input and an unresolved id, so this never returns
            // null despite its type.
            return when {
                value.isNullOrBlank() -> null
                // Any text that parses as an Int, such as "12", is treated as a server type id
                // rather than a name.
                value.toIntOrNull()!=null -> value.getServerTypeFromTypeId()?.toResourceType()
                else -> ResourceType.entries.find { it.name==value }
            }.let { it ?: OTHER }
        }
    }
}
