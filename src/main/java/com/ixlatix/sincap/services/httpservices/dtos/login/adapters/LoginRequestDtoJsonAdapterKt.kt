/*
 * File-private constants holding the three login request JSON key names.
 */
package com.ixlatix.sincap.services.httpservices.dtos.login.adapters

private const val USER_NAME = "userName"

private const val PASSWORD = "password"

private const val DEVICE_ID = "deviceId"
