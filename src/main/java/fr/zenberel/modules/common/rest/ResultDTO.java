package fr.zenberel.modules.common.rest;

/**
 * Envelope of the API answers: the answer is in data.
 */
public class ResultDTO<T> {
    public T data;
}
