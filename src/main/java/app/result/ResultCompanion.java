/*
 * Hands callers the single shared ResultSerializer instance on each call.
 */
package app.result;

import app.serialization.core.Serializer;

public final class ResultCompanion {
    public final Serializer serializer() {
        return ResultSerializer.INSTANCE;
    }
}
