/*
 * Supplies ChannelDao by resolving the AppDatabase provider on each get and handing the database
 * to AppModule.INSTANCE.channelDao.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.db.AppDatabase;
import com.alvaria.player.data.db.ChannelDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ChannelDaoFactory implements Factory<ChannelDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_ChannelDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ChannelDao get() {
    return channelDao(dbProvider.get());
  }

  public static AppModule_ChannelDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ChannelDaoFactory(dbProvider);
  }

  /**
   * Can be called without a provider when the caller already has the database; a null result from
   * the module throws immediately instead of being injected.
   */
  public static ChannelDao channelDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.channelDao(db));
  }
}
