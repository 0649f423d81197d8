package app.extensions

import app.db.dao.CategoryDaoImpl

/** Empties the in-memory resources (their metas and mappers). */
suspend fun CategoryDaoImpl.clear() = clearAll()
