/*
 * A store client whose stored values are raw byte arrays.
 */
package com.ixlatix.sincap.services.store

interface IStoreImagesObjectClient : IStoreObjectClient<ByteArray>
