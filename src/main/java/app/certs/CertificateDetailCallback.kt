package app.certs

/** Who opened a certificate's details sheet; the sheet keeps it and calls nothing on it. */
interface CertificateDetailCallback
