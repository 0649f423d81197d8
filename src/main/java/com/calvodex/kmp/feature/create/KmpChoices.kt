package com.calvodex.kmp.feature.create

/** The key algorithms of a new certificate or CSR, each with the key sizes and signature algorithms it allows. */
enum class KeyAlgorithm(val keyAlg: String, val keySizes: List<String>, val signAlg: List<String>) {
    RSA("RSA", listOf("2048", "1024", "4096"), listOf("SHA256withRSA", "SHA384withRSA", "SHA512withRSA", "SHA1withRSA")),
    DSA("DSA", listOf("1024", "2048"), listOf("SHA256withDSA", "SHA1withDSA")),
    EC("EC", listOf("256", "384", "521"), listOf("SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA")),
}

/** The keystore a new certificate or CSR is kept in. */
enum class KeyStoreType(val type: String) {
    JKS("JKS"),
    PKCS12("PKCS12"),
}

/** What the create form makes; [certType] is also the form's title. */
enum class CertificateManagement(val certType: String) {
    SSLCERTIFICATE("SSL Certificate"),
    CSR("CSR"),
}
