/*
 * A data source wrapping a user-id provider.
 */
package com.apptimize;

final class UserIdSource implements DataSource {
    final UserIdProvider provider;

    UserIdSource(UserIdProvider provider) {
        this.provider = provider;
    }
}
