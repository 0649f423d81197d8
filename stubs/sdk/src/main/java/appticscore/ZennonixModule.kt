// Stand-in for the analytics SDK (not served): the modules it can load.
package appticscore

enum class ZennonixModule {
    ANALYTICS, CRASH, FEEDBACK, BUGPROOF, APPUPDATES, APPRATINGS, REMOTECONFIG, CROSSPROMOTION, LOGGER, PNS
}
