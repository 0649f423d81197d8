package groups

import javax.inject.Inject
import javax.inject.Singleton

/** What the resource screens share of the resource groups; the accounts list only holds it. */
@Singleton
class ResourceGroupsHolder @Inject constructor()
