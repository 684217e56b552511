/*
 * Wraps a commons-pool GenericObjectPool of Jedis connections with a health flag and up to two
 * daemon threads. Broken returns are counted, and once more than backendFaisThreadhole of them
 * happen with no good return between, the pool is marked unhealthy and getResource fails fast. A
 * check thread then pings every 200 ms and clears the flag when a ping succeeds. When the config
 * is a CustomJedisConfig, an invalidator thread periodically borrows and discards one connection
 * so the pool keeps renewing them. destroy stops both threads and closes the pool.
 */
package com.talvodex.api.commons.redis.jedis;

import com.talvodex.api.commons.util.TalvodexProperties;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 扩展的JedisPool.
 * <ol><li>扩展与jedis server的连接验证，定时与后端redis server连接，检查是否正常.</li>
 * <li>扩展jedis的重连机制，使用CustomJedisConfig时定时invalidate jedis connection对象.</li>
 * </ol>
 */
public class CustomJedisPool extends CustomPool<Jedis>{
    /** Redis connection check */
    public final static int CHECK_INTEVAL_TIME = 200;
    /**
     * newCustomPoolConfig also uses this as maxWait, so a borrow from an exhausted pool blocks at
     * most 500 ms before it throws.
     */
    public final static int CHECK_TIMEOUT = 500;
    public final static int CHECK_POOL_SIZE = 10;

    private static final Logger log = Logger.getLogger("jedis");
    /** 辅助jedis的后台操作线程池 */
    private ThreadPoolExecutor redisCheckPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(3), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());

	private String connectionName;// unique name
    /* GenericObjectPool的配置 */
    private GenericObjectPool.Config config; 
	/*PoolableObjectFactory 对象池的工厂*/
	private PoolableObjectFactory factory;
	/*定时和resis连接验证?*/
	private boolean checkStatus=true;
	/* 定时和resis连接验证?*/
	private boolean enableEvictor=true;
	/*如果enableEvictor=true, 为true的话设置一个后台线程定时和后端检查*/
	private Thread checkStatusThread;
	/* 最小连接数*/
	private int minConnCount;
	/* 最大连接数*/
	private int maxConnCount;
	/*后台线程,保持connection为"new"状态.*/
	private Thread invalidateThread ;
	/*连接的host和port的格式定义.*/
	private String host;

	/* 连接状态. */
	private AtomicBoolean unhealthy = new AtomicBoolean(false);

    /*记录连续归还破损连接的次数*/
	private AtomicInteger backendFails=new  AtomicInteger(0);
	/* 次数>backendFaisThreadhole时设置unhealthy=true*/
	private int backendFaisThreadhole = 20;
    /**
     * Volatile so the invalidator thread sees the write from destroy and leaves its loop. It also
     * makes any later destroy call return at once.
     */
    protected volatile boolean closed = false;

	public CustomJedisPool(String host, int port, String password, int database, int minConnCount, int maxConnCount){
	    this(host, port, password, database, minConnCount, maxConnCount, true);
	}

	/**
	 * 初始化连接. 当enableEvictor=true后且存在定义的非法对象时，可能会引起一直失败(或超时)
	 * <pre>
	 * 不定时发送 ping checkStatusThread();解决问题
	 * 定时invalidate所有对象:doInvalidateConnect();
	 *</pre>
	 *
	 * @param host
	 * @param port
	 * @param password
	 * @param database
	 * @param minConnCount
	 * @param maxConnCount
	 * @param enableEvictor 是否开启定时操作.
	 */
    public CustomJedisPool(String host, int port, String password, int database, int minConnCount, int maxConnCount, boolean enableEvictor) {
	    // This builds a plain GenericObjectPool.Config, not a CustomJedisConfig, so this path
	    // never starts the invalidator thread. The check thread starts only when enableEvictor set
	    // testWhileIdle.
	    this(newCustomPoolConfig(minConnCount, maxConnCount, enableEvictor), 
                    new CustomJedisFactory(host, port, Protocol.DEFAULT_TIMEOUT, password, database));
	}

	/**
	 * PoolableObjectFactory的构造函数.
	 * 用户用户采用自己的PoolableObjectFactory工厂.
	 * @param poolConfig
	 * @param factory
	 */
    public CustomJedisPool(GenericObjectPool.Config poolConfig, PoolableObjectFactory factory) {
	    super(poolConfig, factory);
		this.config = poolConfig;
		this.factory = factory;
        // host is the key for the TalvodexProperties ignore lookup in isIgnore, so it must be set
        // before the check thread starts below.
        if (factory instanceof CustomJedisFactory) {
            this.host = ((CustomJedisFactory) factory).getFactoryName();
        } else {
            this.host = factory.toString();
        }
		this.maxConnCount = config.maxActive;
		this.minConnCount = config.minIdle;
		// A threshold below minIdle is raised to minIdle. For example, minIdle 30 means the 31st
		// consecutive broken return marks the pool unhealthy, instead of the 21st.
		if(config.minIdle > backendFaisThreadhole){
			backendFaisThreadhole = config.minIdle;
		}
		// Checking is tied to testWhileIdle. A config without it gives checkStatus=false, which
		// also turns off failure counting and the fail-fast in getResource.
		this.enableEvictor = config.testWhileIdle;
		
		// This must come before setCheckStatus, because the names of the check and invalidator
		// threads are built from connectionName.
		setConnectionName("Conn<" + factory.toString() + ">"); // NEVER CHANGE

		// 异常检查线程的定义.
		setCheckStatus(this.enableEvictor);
		
		if(poolConfig instanceof CustomJedisConfig){//开启定时invalidate Client的线程.
			final int time = ((CustomJedisConfig)poolConfig).timeBetweenInvalidateConnect;
			if(time>0){
				invalidateThread=new Thread(connectionName+"-invalidator"){
					public void run(){
						// An exception from one pass is swallowed so a failed borrow does not end
						// the loop. An interrupt during the sleep, as sent by destroy, does end
						// it.
						while(!closed){
			                try {
				                doInvalidateConnect();
                			} catch (Exception e) {
					}
			                try {
        		            	Thread.sleep(time);
                			} catch (InterruptedException e) {
                				break;
					}
						}
					}
				};
                // Daemon thread, so a pool that is never destroyed does not keep the JVM running.
                invalidateThread.setDaemon(true);
				invalidateThread.start();
			}
		}
	}

    @Override
	public String toString() {
		return factory.toString();
	}

	public String toDebugString(){
		return factory.toString() + " (max:" + maxConnCount +
				 " min:" + minConnCount +
				" check: " + checkStatus + 
				" evict:" + enableEvictor + ")";
	}

	@Override
    public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	public void setBackendFaisThreadhole(int backendFaisThreadhole) {
		this.backendFaisThreadhole = backendFaisThreadhole;
	}

	public int getBackendFaisThreadhole() {
		return backendFaisThreadhole;
	}
    
	public boolean getCheckStatus() {
		return checkStatus;
	}

    /**
     * 设置是否开启后台连接状态检查.
     * @param checkStatus
     */
    public void setCheckStatus(boolean checkStatus) {
        // Repeated calls are harmless. Turning checking off interrupts and drops the thread and
        // clears unhealthy; turning it on starts a thread only when none exists.
        this.checkStatus = checkStatus;
        // 如果已经存在结束线程.
        if (!this.checkStatus) {
            if (checkStatusThread != null) {
                checkStatusThread.interrupt();
                checkStatusThread = null;
            }
             if (unhealthy != null)
                unhealthy.compareAndSet(true, false);
        } else if (this.checkStatus && checkStatusThread == null) {// if 重复调用该函数
            checkStatusThread = new Thread(connectionName + "-check") {
                public void run() {
                    // The loop ends when checkStatus turns false or when the sleep is interrupted.
                    while (getCheckStatus()) {
                        checkJedisStatus();
                        try {
                            Thread.sleep(CHECK_INTEVAL_TIME);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
            checkStatusThread.setDaemon(true);
            checkStatusThread.start();
        }
    }
	
	/**
	 * 是否正常
	 * @return
	 */
	public boolean isAlive(){
		return unhealthy==null? true:!unhealthy.get();
	}
	
	/**
	 * if unhealthy=true,定时ping服务端
	 */
	private void checkJedisStatus() {
	    // A host marked as ignored is forced unhealthy on every pass. getResource therefore keeps
	    // failing fast for it while checking is on.
	    if(isIgnore()){
	        unhealthy.compareAndSet(false, true);
	        return;
	    }
		if(unhealthy!=null && unhealthy.get()){
			Jedis client = null;
			boolean isBad = false;
			try {
				// This uses the base getResource, because the overridden one throws while the pool
				// is unhealthy. The connection also goes back through the base return methods, so
				// the probe itself does not touch backendFails.
				client = super.getResource();
			    client.ping();
                // A single successful ping reopens the pool and restarts the consecutive-failure
                // count from zero.
                unhealthy.compareAndSet(true, false);
                backendFails.set(0);
                log.info("detect backend recover from failure,set unhealthy=false " + getConnectionName());
			} catch (Exception e) {
				isBad = true;
			} finally {
				if (client != null) {
					if (isBad)
						super.returnBrokenResource(client);
					else
						super.returnResource(client);
				}
			}
		}
	}
	
	private boolean isIgnore(){
        return TalvodexProperties.isRedisIgnored(host);
	}
	
	/**
	 * 清理历史连接.
	 * 为了方便, 失败的invalidate对象不处理.
	 */
	private void doInvalidateConnect() {
		//做个粗略的检查
		if(unhealthy!=null &&( unhealthy.get()|| super.getNumActive()<=0)){
		    log.debug(this + " invalidate client fail: unhealthy=" + unhealthy + " numActive=" + super.getNumActive());
			return;
		}
		
		// Borrows one connection and invalidates it, so the factory creates a fresh one when the
		// pool next needs it. The base methods are used, so neither the fail-fast check nor
		// failure counting applies.
		Jedis client = super.getResource();
		super.returnBrokenResource(client);
		log.info(this + " invalidate client succ: " + client);
	}

    /**
     * 初始化连接池，放入minConnCount对象.
     */
	@Override
    public void initPool() throws JedisException {
	    log.info("initPool: " + toDebugString());
		// The flag is cleared first so a repeated initPool starts healthy. It is set again below
		// if creating a connection fails, which lets a running check thread probe for recovery.
		if(unhealthy!=null) {
		    unhealthy.compareAndSet(true, false);
		}

		try {
			// Pre-creates minConnCount idle connections. The first failure stops the loop and
			// leaves the connections already added; the failure is logged, not thrown.
			for (int i = 0; i < minConnCount; i++) {
				internalPool.addObject();
			}
        } catch (Exception e) {
			log.error("init conn pool failed(alloc)" + getConnectionName()+e);
			if(unhealthy!=null) {
			    unhealthy.compareAndSet(false, true);
			}
		}
	}
    
	@Override
	public synchronized void destroy() {
	    if (closed) {
	        return;
	    }
	    // The background threads and the executor are stopped before the internal pool is closed.
	    // closed is set only after super.destroy returns.
	    setCheckStatus(false);
	    if (invalidateThread != null) {
	        invalidateThread.interrupt();
	    }
	    redisCheckPool.shutdownNow();
	    super.destroy();
	    closed = true;
	}
	
	@Override
	public Jedis getResource() {
		// Fails at once, without waiting up to maxWait, while checking is on and the pool is
		// marked unhealthy.
		if((checkStatus && unhealthy!=null && unhealthy.get())){
		    throw new JedisConnectionException("status check fail for "+getConnectionName());
		}
	    return super.getResource();
	}
	
	/**
	 * Borrows whatever the health flag says; the only limits are those of the internal pool.
	 */
	public Jedis tryGetResource() {
	    return super.getResource();
	}

	/**
	 * 按是否破损归还连接.
	 * @param client
	 * @param isBroken - 是否破损.
	 */
	@Override
    public void returnResource(Jedis client, boolean isBroken) {
		if (isBroken)
			returnBrokenResource(client);
		else
		    returnResource(client);

	}
	
	/**
	 * 连接失败后的处理计数-为checkStatus()准备
	 */
	@Override
    public void returnBrokenResource(final Jedis resource) {
		super.returnBrokenResource(resource);
		// Failures are counted only while checking is on and the pool is healthy. With the default
		// threshold of 20, the 21st broken return in a row sets unhealthy.
		if(checkStatus && unhealthy!=null && !unhealthy.get() ){
			int fails = backendFails.incrementAndGet();
			if (fails > backendFaisThreadhole) {
				unhealthy.compareAndSet(false, true);
			}
		}
	}
	
	/**
	 * 恢复checkStatusThread检查的状态
	 */
	@Override
    public void returnResource(final Jedis resource){
		super.returnResource(resource);
		// Any good return resets the count, so only an unbroken run of broken returns can reach
		// the threshold.
		if(checkStatus){
			backendFails.set(0);
		}
		
	}
	
	/**
	 * maxIdle is set equal to minIdle, so a returned connection that would push the idle count
	 * above minConnCount is destroyed instead of kept.
	 */
	public static GenericObjectPool.Config newCustomPoolConfig(int minConnCount, int maxConnCount, boolean enableEvictor) {
	    GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
	    
		poolConfig.maxActive = maxConnCount;
		poolConfig.maxIdle = minConnCount;
		poolConfig.minIdle = minConnCount;
	    
		if(enableEvictor){//赋值参考org.apache.commons.pool.impl.GenericObjectPool.Config.
			// A negative value makes each eviction run test ceil(idle/4) objects. For example, 10
			// idle connections give 3 tests per 30 s run.
			poolConfig.numTestsPerEvictionRun= -4;
			poolConfig.timeBetweenEvictionRunsMillis=1000*30; //30s
			poolConfig.testWhileIdle=true;
			// With hard eviction turned off on the next line, only idle time over an hour evicts a
			// connection, and only while more than minIdle stay idle.
			poolConfig.softMinEvictableIdleTimeMillis=1000*60*60;//1hour,可以关闭此变量,只采用minEvictableIdleTimeMillis,这为了保持minIdle的objects不会被 evictor thread驱除.
			poolConfig.minEvictableIdleTimeMillis=-1;//不考虑硬性连接检测时阈值，即不做驱除.
		}
        poolConfig.maxWait = CHECK_TIMEOUT;
        // With maxWait at 500 ms, a borrow from an exhausted pool blocks up to that long and then
        // throws.
        poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;//耗尽时最多等待maxWait,超时抛出异常
        
        // lifo=false hands out the connection that has been idle longest first.
        poolConfig.lifo = false;
		
		return poolConfig;
	}
    
    /**
     * Borrows through tryGetResource, pings, and returns the connection as good or broken through
     * the pool's overrides, so a failed ping counts toward unhealthy. It yields true only when the
     * ping succeeded.
     */
    static class JedisCheckWorker implements Callable<Boolean> {
        CustomJedisPool pool;
        
        public JedisCheckWorker(CustomJedisPool pool) {
            this.pool = pool;
        }
        
        public Boolean call() throws Exception {
            Jedis client = null;
            boolean isOk = true;
            try {
                client =  pool.tryGetResource();
                client.ping();
                isOk = true;
                return true;
            } catch (Exception e) {
                isOk = false;
            } finally {
                if (client != null) {
                    if (!isOk)
                        pool.returnBrokenResource(client);
                    else
                        pool.returnResource(client);
                }
            }
            return false;
        }
    }

}
