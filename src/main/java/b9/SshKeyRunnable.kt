package b9

/** The key lists' after-show runnable, under the name that the SSH keys' observer builds. */
typealias SshKeyRunnable = f_2
