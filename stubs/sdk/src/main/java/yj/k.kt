// Stand-in for the app-update SDK (not served): the events the app records about its prompts.
package yj

enum class k { REMIND_LATER_CLICKED, NON_SUPPORTED_UPDATED_ALERT_IGNORED }
