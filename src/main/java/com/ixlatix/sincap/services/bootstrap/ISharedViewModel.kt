package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * A view model that BootstrapService builds once and shares through the SingletonContainer, so
 * the load loop awaits its loaded state like that of any other instance.
 */
interface ISharedViewModel : IStateControlledObject
