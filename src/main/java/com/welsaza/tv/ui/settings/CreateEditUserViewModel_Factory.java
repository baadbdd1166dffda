/*
 * Builds CreateEditUserViewModel for Dagger from a UserRepository and a UserSessionRepository. It
 * keeps providers until get() asks for a view model, then passes their values to newInstance().
 */
package com.welsaza.tv.ui.settings;

import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateEditUserViewModel_Factory implements Factory<CreateEditUserViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  public CreateEditUserViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
  }

  @Override
  public CreateEditUserViewModel get() {
    // Queries the user repository provider before the session repository provider and returns a
    // fresh view model on every call.
    return newInstance(userRepositoryProvider.get(), userSessionRepositoryProvider.get());
  }

  public static CreateEditUserViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider) {
    return new CreateEditUserViewModel_Factory(userRepositoryProvider, userSessionRepositoryProvider);
  }

  /**
   * Can be called directly with ready dependencies, skipping the providers entirely; the two
   * parameter types differ, so swapping them fails to compile.
   */
  public static CreateEditUserViewModel newInstance(UserRepository userRepository,
      UserSessionRepository userSessionRepository) {
    return new CreateEditUserViewModel(userRepository, userSessionRepository);
  }
}
