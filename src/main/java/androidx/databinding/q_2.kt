package androidx.databinding

/** DataBindingUtil's inflate, under the second short name that the read-back sheets call it by. */
typealias q_2 = q5.h_2
