/*
 * Supplies TraktScrobbleEventDao from the app module, drawing it from an AppDatabase that a
 * provider yields on demand.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for a TraktScrobbleEventDao.
 */
public final class AppModule_ProvideTraktScrobbleEventDaoFactory implements Factory<TraktScrobbleEventDao> {
  /**
   * A provider rather than the database itself, so building this factory does not request the
   * database.
   */
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideTraktScrobbleEventDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TraktScrobbleEventDao get() {
    return provideTraktScrobbleEventDao(dbProvider.get());
  }

  public static AppModule_ProvideTraktScrobbleEventDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideTraktScrobbleEventDaoFactory(dbProvider);
  }

  /**
   * get() routes through here, so direct callers with a database in hand share the same
   * NullPointerException check on a null DAO.
   */
  public static TraktScrobbleEventDao provideTraktScrobbleEventDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTraktScrobbleEventDao(db));
  }
}
