package com.calvodex.pam360.databinding

/** A details row, under the name that the certificate sheet imports. */
typealias InfoRowBinding = ua.DetailItemBinding
