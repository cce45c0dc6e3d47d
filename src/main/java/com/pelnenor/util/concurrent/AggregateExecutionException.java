package com.pelnenor.util.concurrent;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * An exception thrown by computations that are executing in parallel.
 *
 */
public class AggregateExecutionException extends ExecutionException {

	/**
	 * Internal list that stores non-null cause elements.
	 */
	private static final class CauseCollection extends AbstractList<Throwable> implements java.io.Serializable {

		/**
		 * Only the constructors add to this list. AbstractList's add, set and remove throw
		 * UnsupportedOperationException, so the causes are fixed once the exception is built.
		 */
		private ArrayList<Throwable> elements = new ArrayList<Throwable>();

		/*
		 * Summary:
		 * 	Instantiates CauseColleciton.
		 */
		public CauseCollection() {
			super();
		}

		/*
		 * Summary:
		 * 	Instantiates CauseColleciton using specified Iterable.
		 * Parameters:
		 * 	elements: 
		 * 		Iterable containing enumeration elements.
		 * Exceptions:
		 * 	java.lang.NullPointerException:
		 * 		If list is null, or any of it's elements are null.
		 */
		public CauseCollection(Iterable<? extends Throwable> elements) {
			this();
			if (elements == null) {
				throw new NullPointerException("elements");
			}
			// A null element found partway through throws NullPointerException, so no exception is
			// ever built with a partial cause list.
			for (Throwable element : elements) {
				if (element == null) {
					throw new NullPointerException("One of the elements is null");
				}
				this.elements.add(element);
			}
		}

		/*
		 * Summary:
		 * 	Instantiates CauseColleciton using specified array of Throwables.
		 * Parameters:
		 * 	elements:
		 * 		Array containing enumeraiton elements.
		 * Exceptions:
		 * 	java.lang.NullPointerException:
		 * 		If array is null or it's elements are null.
		 */
		public CauseCollection(Throwable[] elements) {
			this();
			if (elements == null) {
				throw new NullPointerException("elements");
			}
			for (Throwable element : elements) {
				if (element == null) {
					throw new NullPointerException("One of the elements is null");
				}
				this.elements.add(element);
			}
		}
		
		/*
		 * Summary:
		 * 	Instantiates CauseColleciton with single element.
		 * Parameters:
		 * 	element:
		 * 		Value of enumeration element 
		 * Exceptions:
		 * 	java.lang.NullPointerException:
		 * 		If specified element is null;
		 */
		public CauseCollection(Throwable element) {
			this();
			if (element == null) {
				throw new NullPointerException("element");
			}

			elements.add(element);
		}

		@Override
		public Throwable get(int index) {
			return elements.get(index);
		}

		@Override
		public int size() {
			return elements.size();
		}
	}

	/*
	 * Summary:
	 * 	Contains list of aggregated causes for exception.
	 */
	private CauseCollection causes;

	/**
	 * Initializes a new instance of the AggregateExecutionException class.
	 */
	public AggregateExecutionException() {
		// With no causes, getCause() stays null and the stack trace prints no "Caused by" lines.
		this.causes = new CauseCollection();
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified collection of exceptions that are the cause
	 * of the AggregateExecutionException. All elements of list must be non-null.
	 * 
	 * @param executionExceptions
	 *            The exceptions that are the cause of the current exception.
	 * @throws NullPointerException
	 *             if list is null, or any of its elements are null
	 */
	public AggregateExecutionException(Iterable<? extends Throwable> executionExceptions) {
		this.causes = new CauseCollection(executionExceptions);
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified array of exceptions that are the cause of the
	 * AggregateExecutionException.
	 * 
	 * @param executionExceptions
	 *            The exceptions that are the cause of the current exception.
	 * @throws NullPointerException
	 *             If array is null, or any of its elements are null.
	 */
	public AggregateExecutionException(Throwable[] executionExceptions) {
		this.causes = new CauseCollection(executionExceptions);
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified exception that is the cause of the
	 * AggregateExecutionException.
	 * 
	 * @param executionException
	 *            The exception that is the cause of the current exception.
	 * @throws NullPointerException
	 *             If executionException is null.
	 */
	public AggregateExecutionException(Throwable executionException) {
		this.causes = new CauseCollection(executionException);
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified error message.
	 * 
	 * @param message
	 *            The error message that explains the reason for the exception.
	 */
	public AggregateExecutionException(String message) {
		super(message);
		this.causes = new CauseCollection();
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified error message and a collection of exceptions
	 * that are the cause of the AggregateExecutionException. All elements of list must be non-null.
	 * 
	 * @param message
	 *            The error message that explains the reason for the exception.
	 * @param executionExceptions
	 *            The exceptions that are the cause of the current exception.
	 * @throws NullPointerException
	 *             If list is null, or any of its elements are null.
	 */
	public AggregateExecutionException(String message, Iterable<? extends Throwable> executionExceptions) {
		super(message);
		this.causes = new CauseCollection(executionExceptions);
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified error message and an array of exceptions
	 * that are the cause of the AggregateExecutionException.
	 * 
	 * @param message
	 *            The error message that explains the reason for the exception.
	 * @param executionExceptions
	 *            The exceptions that are the cause of the current exception.
	 * @throws NullPointerException
	 *             If executionExceptions is null, or any of its elements are null.
	 */
	public AggregateExecutionException(String message, Throwable[] executionExceptions) {
		super(message);
		this.causes = new CauseCollection(executionExceptions);
		initCause();
	}

	/**
	 * Initializes a new instance of the AggregateExecutionException class with a specified error message and a specified inner
	 * ExecutionException that is the cause of the AggregateExecutionException.
	 * 
	 * @param message
	 *            The error message that explains the reason for the exception.
	 * @param executionException
	 *            The exception that is the cause of the current exception.
	 * @throws NullPointerException
	 *             If executionException is null.
	 */
	public AggregateExecutionException(String message, Throwable executionException) {
		super(message);
		this.causes = new CauseCollection(executionException);
		initCause();
	}

	/**
	 * Only the first cause becomes the standard getCause() value, so code that walks the
	 * getCause() chain sees one of several causes. This works because the super constructors used
	 * here leave the cause unset. Throwable.initCause throws IllegalStateException if a cause was
	 * already set.
	 */
	private void initCause() {
		if (this.causes.size() != 0) {
			initCause(this.causes.get(0));
		}
	}

	/**
	 * Returns the list of exceptions that caused this exception.
	 */
	public List<Throwable> getCauses() {
		// The returned list is read-only, because CauseCollection inherits the mutators of
		// AbstractList.
		return causes;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		// This replaces the standard format so that every cause is printed, not just getCause().
		// Each cause prints its full trace, with no "... n more" frame sharing.
		s.println(this);
		StackTraceElement[] trace = getStackTrace();
		int i;
		for (i = 0; i < trace.length; i++) {
			s.println("\tat " + trace[i]);
		}

		// The printf leaves the line open, so the cause's own first println (its toString)
		// finishes it. For example, three causes print "Caused by[1 of 3]: " through "Caused by[3
		// of 3]: ".
		for (i = 0; i < causes.size(); i++) {
			s.printf("Caused by[%d of %d]: ", i + 1, causes.size());
			causes.get(i).printStackTrace(s);
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(this);
		StackTraceElement[] trace = getStackTrace();
		int i;
		for (i = 0; i < trace.length; i++) {
			s.println("\tat " + trace[i]);
		}

		// Same output as the PrintStream overload. Keep the two in step.
		for (i = 0; i < causes.size(); i++) {
			s.printf("Caused by[%d of %d]: ", i + 1, causes.size());
			causes.get(i).printStackTrace(s);
		}
	}

	private static final long serialVersionUID = 1L;
}
