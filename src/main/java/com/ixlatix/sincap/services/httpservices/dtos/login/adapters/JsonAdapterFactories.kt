/*
 * Binds the login request and response DTOs to their same-package adapters, with one
 * SingleTypeJsonAdapterFactory subclass each and no added members.
 */
package com.ixlatix.sincap.services.httpservices.dtos.login.adapters

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginRequestDto
import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class LoginRequestDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(LoginRequestDto::class.java, ::LoginRequestDtoJsonAdapter)
class LoginResponseDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(LoginResponseDto::class.java, ::LoginResponseDtoJsonAdapter)
