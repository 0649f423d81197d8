package provider

/** Marks the Application as the provider of the app-wide objects that screens and workers take. */
interface ApplicationProvider
