package groups

/** What a resource group's click opens: its sub groups, or its resources. */
enum class NodeKind { GROUP, RESOURCE }
