/*
 * Supplies HistoryDao by taking the AppDatabase from its provider on every get and asking
 * AppModule.INSTANCE for the matching dao.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.db.AppDatabase;
import com.alvaria.player.data.db.HistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_HistoryDaoFactory implements Factory<HistoryDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_HistoryDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public HistoryDao get() {
    return historyDao(dbProvider.get());
  }

  public static AppModule_HistoryDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_HistoryDaoFactory(dbProvider);
  }

  /**
   * Static form that skips the provider; a null dao from AppModule throws at this point, so
   * consumers never receive null.
   */
  public static HistoryDao historyDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.historyDao(db));
  }
}
