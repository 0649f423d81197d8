package certificate.ui

/** A certificate's details as the server gives them, under the name that the details view model keeps. */
typealias PkiGetCertDetailsResponse = com.calvodex.pam360.data.model.CertDetails
