package session

/** What the SSH keys list has injected for the session; the list calls nothing on it. */
class SessionHelper
