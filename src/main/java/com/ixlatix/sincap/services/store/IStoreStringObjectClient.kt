/*
 * A store client whose stored values are plain strings.
 */
package com.ixlatix.sincap.services.store

interface IStoreStringObjectClient : IStoreObjectClient<String>
