/*
 * Supplies FavoriteDao for injection by resolving the AppDatabase provider and passing the
 * database to AppModule.INSTANCE.favoriteDao.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.db.AppDatabase;
import com.alvaria.player.data.db.FavoriteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_FavoriteDaoFactory implements Factory<FavoriteDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_FavoriteDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FavoriteDao get() {
    return favoriteDao(dbProvider.get());
  }

  public static AppModule_FavoriteDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_FavoriteDaoFactory(dbProvider);
  }

  /**
   * Usable without a provider when a database is already at hand; if the module returns null,
   * checkNotNullFromProvides throws rather than passing null on.
   */
  public static FavoriteDao favoriteDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.favoriteDao(db));
  }
}
