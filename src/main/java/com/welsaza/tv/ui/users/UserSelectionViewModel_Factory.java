/*
 * Creates UserSelectionViewModel instances from two stored providers. get resolves both providers
 * on each call and passes them to newInstance, which runs the constructor. create is a static
 * equivalent of the constructor.
 */
package com.welsaza.tv.ui.users;

import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserSelectionViewModel_Factory implements Factory<UserSelectionViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  public UserSelectionViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
  }

  /**
   * Each call produces a new view model and requests both dependencies again.
   */
  @Override
  public UserSelectionViewModel get() {
    return newInstance(userRepositoryProvider.get(), userSessionRepositoryProvider.get());
  }

  public static UserSelectionViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider) {
    return new UserSelectionViewModel_Factory(userRepositoryProvider, userSessionRepositoryProvider);
  }

  /**
   * Arguments go to the constructor in declaration order: the user repository first, then the
   * session repository.
   */
  public static UserSelectionViewModel newInstance(UserRepository userRepository,
      UserSessionRepository userSessionRepository) {
    return new UserSelectionViewModel(userRepository, userSessionRepository);
  }
}
