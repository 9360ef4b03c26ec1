package com.bradedor.net.pension.net.exception;

/**
 * 服务端返回的 code 不为成功时抛出，message 为服务端的 msg。
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
