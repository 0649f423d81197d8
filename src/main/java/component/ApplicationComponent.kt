package component

/** Marks the Application as the owner of the app's singleton component (see di.AppSingletonComponent). */
interface ApplicationComponent
