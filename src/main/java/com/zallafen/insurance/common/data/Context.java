package com.zallafen.insurance.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper around the current user credentials to be used with thread local variable
 *
 */
public class Context implements Serializable {


	private static final long serialVersionUID = 1L;

	// Holds one Context per thread.
	private final static ThreadLocal<Context> currentContext = new ThreadLocal<Context>();
  
    // Returns the current context for current thread. If there is no current context, a new one is created.
    public static Context getCurrentContext () {
    		// Creates and stores a Context on first use, so this never returns null.
    		Context context = currentContext.get();
    		if (context == null) {
    			context = new Context();
    	        currentContext.set(context);			
    		}
    		return context;   
    }
    
    // Set a specific context
    public static void setCurrentContext (Context context) {
		// Passing null clears this thread's slot, and the next getCurrentContext call then creates
		// an empty Context. A context set here stays on a pooled thread until it is replaced.
		currentContext.set(context);        
    }
    
	// Current user in this context
	User currentUser = new User();
	
	public Context () {
	}

	// Getters and Setters
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Returns null only after setCurrentUser(null), since a new Context starts with a fresh User.
	 */
	public List<String> getRoles() {
		return (currentUser == null ? null : currentUser.getRoles());
	}
	
	public String getToken() {
		return (currentUser == null ? null : currentUser.getToken());
	}
	
	public String getUserName() {
		return (currentUser == null ? null : currentUser.getUserName());
	}
    
	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;	
	}
	
	@Override
	public String toString() {
		if (currentUser != null) {
			return "User " + currentUser.getUserName() + " with roles " + currentUser.getRoles();
		} else {
			return "User is null";
		}
	}    
	
}
