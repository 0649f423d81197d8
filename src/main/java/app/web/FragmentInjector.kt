package app.web

/** WebFragment's entry point into the singleton component, in the form Hilt writes (it injects nothing). */
interface FragmentInjector
