/*
 * Supplies EpgDao: each get resolves the AppDatabase provider, then asks AppModule.INSTANCE for
 * the dao from that database.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.db.AppDatabase;
import com.alvaria.player.data.db.EpgDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_EpgDaoFactory implements Factory<EpgDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_EpgDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public EpgDao get() {
    return epgDao(dbProvider.get());
  }

  public static AppModule_EpgDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_EpgDaoFactory(dbProvider);
  }

  /**
   * Static path for callers that already hold an AppDatabase; the module's result is null-checked,
   * so a null dao throws here.
   */
  public static EpgDao epgDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.epgDao(db));
  }
}
