/*
 * Supplies CategoryDao by taking an AppDatabase from its provider and asking AppModule.INSTANCE
 * for the dao; create only stores the provider.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.db.AppDatabase;
import com.alvaria.player.data.db.CategoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_CategoryDaoFactory implements Factory<CategoryDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_CategoryDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CategoryDao get() {
    return categoryDao(dbProvider.get());
  }

  public static AppModule_CategoryDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_CategoryDaoFactory(dbProvider);
  }

  /**
   * checkNotNullFromProvides throws if AppModule returns null, so a missing dao fails here at
   * injection time instead of later at first use.
   */
  public static CategoryDao categoryDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.categoryDao(db));
  }
}
