package net.lorrodor.lorrodor.dataclasses

/**
 * The server's answer to createConcerns. Only its status is looked at; nothing of the body is read.
 */
class ConcernRequest
