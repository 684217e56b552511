/*
 * Base for pools of T backed by a commons-pool GenericObjectPool built from the given config and
 * factory. Borrowing logs every pool exception and rethrows it as a JedisConnectionException. Good
 * objects are returned and broken ones invalidated, failures there become a JedisException, and a
 * null resource is only warned about and ignored. Subclasses supply the name used in logs and
 * messages, pool initialisation and a health check.
 */
package com.talvodex.api.commons.redis.jedis;

import com.talvodex.api.commons.redis.RedisLog;
import com.talvodex.api.commons.util.ApiLogger;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

public abstract class CustomPool<T> {

    protected final GenericObjectPool internalPool;

    public abstract String getConnectionName();

    public abstract void initPool() throws JedisException;

    public abstract boolean isAlive();

    public CustomPool(GenericObjectPool.Config poolConfig,
            PoolableObjectFactory factory) {
        this.internalPool = new GenericObjectPool(factory,
                poolConfig);
    }

    /**
     * Borrow an instance of T from the pool
     * 
     * @return an instance of T
     */
    @SuppressWarnings("unchecked")
    public T getResource() {
        try {
            return (T) internalPool.borrowObject();
        } catch (Exception e) {
            // A JedisConnectionException that has a cause is rethrown with that cause and its
            // message, dropping one level of wrapping. Any other failure, such as an exhausted
            // pool timing out, is wrapped with the connection name.
            if (e instanceof JedisConnectionException
                    && e.getCause() != null) {
            	RedisLog.errorLog(e.getMessage(), e.getCause());
                throw new JedisConnectionException(
                        "Could not get a resource from the pool" + e.getMessage(), e.getCause());
            } else {
            	RedisLog.errorLog(getConnectionName(), e);
                throw new JedisConnectionException(
                        "Could not get a resource from the pool" + getConnectionName(), e);
            }
        }
    }

    /**
     * Return an instance of type T to the pool
     * 
     * @param resource
     *            an instance of T
     */
    public void returnResource(final T resource) {
        if (resource == null) {
        	ApiLogger.warn("Refuse to return a null resource to jedis pool! ");
            return;
        }
        try {
            internalPool.returnObject(resource);
        } catch (Exception e) {
        	RedisLog.errorLog(getConnectionName(), e);
            throw new JedisException("Could not return the resource to the pool" + getConnectionName(),
                    e);
        }
    }

    /**
     * Invalidate a broken instance of type T in the pool
     * 
     * @param resource
     *            an instance of T
     */
    public void returnBrokenResource(final T resource) {
        if (resource == null) {
        	ApiLogger.warn("Refuse to return a null broken resource to jedis pool! ");
            return;
        }
        try {
            // Invalidating destroys the object through the factory instead of putting it back
            // among the idle objects.
            internalPool.invalidateObject(resource);
        } catch (Exception e) {
        	RedisLog.errorLog(getConnectionName(), e);
            throw new JedisException("Could not return the resource to the pool" + getConnectionName(),
                    e);
        }
    }

    /**
     * The calls below use dynamic dispatch, so a subclass's overrides of the single-argument
     * return methods run here too.
     */
    public void returnResource(T resource, boolean isBroken) {
        if (isBroken)
            returnBrokenResource(resource);
        else
            returnResource(resource);

    }

    /**
     * Destroys this pool and any resources they might use.
     */
    public void destroy() {
        // Errors from close are logged and not rethrown, so destroy does not throw because of
        // closing.
        if(internalPool == null) {
        	return;
        }
        try {
            internalPool.close();
        } catch (Exception e) {
        	RedisLog.errorLog(getConnectionName(), e);
        }
    }
    
    public int getNumActive() {
        return internalPool.getNumActive();
    }
    
    public int getNumIdle() {
        return internalPool.getNumIdle();
    }
}
