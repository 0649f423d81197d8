package base

/** The common base of the server's reply bodies. */
abstract class BaseResponse
