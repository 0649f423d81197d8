package com.calvodex.pam360.databinding

/** The key and certificate details sheet's binding, under the name that the certificate sheet imports. */
typealias BottomSheetDialogKmpDetailBinding = ua.BottomSheetDialogKmpDetailBinding
