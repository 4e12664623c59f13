/*
 * Supplies SourceDao by resolving the AppDatabase provider on each get and passing the database to
 * AppModule.INSTANCE.sourceDao.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.db.AppDatabase;
import com.alvaria.player.data.db.SourceDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_SourceDaoFactory implements Factory<SourceDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_SourceDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SourceDao get() {
    return sourceDao(dbProvider.get());
  }

  public static AppModule_SourceDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_SourceDaoFactory(dbProvider);
  }

  /**
   * Callable directly with a database already in hand; the null check throws at once if the module
   * hands back null.
   */
  public static SourceDao sourceDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.sourceDao(db));
  }
}
