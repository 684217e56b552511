/*
 * Log4j pattern layout that writes the normal pattern output, then every line of the event's
 * throwable representation, each ending in the platform line separator.
 */
package com.talvodex.api.commons.util;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class WejoylogLayout extends PatternLayout {

	public final String[] ignoreClasses = new String[] { 
			"javax.servlet", 
			"org.apache.jasper",
			"org.apache.catalina", 
			"org.springframework.jdbc",
			"com.sun.jersey", 
			"org.apache.tomcat", 
			"org.apache.coyote" 
	};

	@Override
	public boolean ignoresThrowable() {
		// TODO ignoresThrowable，这个false表示在logger后追加错误字符打印
		return false;
		// 不忽略，才会追加，但内容不完整, 因此下面的format需返回自定义内容
	}

	@Override
	public String format(LoggingEvent event) {
		StringBuilder sb = new StringBuilder();
		sb.append(super.format(event));
		
		// Null when the event carries no throwable, in which case only the pattern output is
		// returned; otherwise the lines are appended in their original order.
		String[] s = event.getThrowableStrRep();
		boolean filter = false;
		if (s != null) {
			int len = s.length;
			if (len > 5) // 堆栈元素超过5个，才考虑过滤，小于5个直接打印
				filter = true;
			for (int i = 0; i < len; i++) {
				if (filter) {
					for (String ignore : ignoreClasses) 
						if (s[i].contains(ignore))
							;// TODO 过滤
				}
				sb.append(s[i]+ Layout.LINE_SEP);
			}
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		
	}
}
