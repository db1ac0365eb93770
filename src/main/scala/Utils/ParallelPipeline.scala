/*
 * Runs stages in order: each stage's processors queue jobs for every input tuple on the shared
 * queue, the queue runs, and the collected results become the next stage's input.
 */
package Utils

class ParallelPipeline(q: JobQueue) extends Pipe {
	type T = Processor with ParallelM[Any,Any,Any]
	op = "->"
	def this(q: JobQueue, elt: ParallelPipeline#T) = { this(q); steps = List( elt ) :: steps }
	def this(q: JobQueue, elt: CombinerM[Any,Any]) = { this(q); steps = List( elt.asInstanceOf[T] ) :: steps }
	def this(q: JobQueue, elt: List[ParallelPipeline#T]) = { this(q ); steps = elt :: steps }
	/**
	 * This pipeline's stages run before those of other.
	 */
	def -> (other : ParallelPipeline ) = { var ret = new ParallelPipeline(q); ret.steps = this.steps ::: other.steps; ret }

	def execute( in : Vector[(Any,Iterable[Any])] ) : Vector[(Any,Iterable[Any])] = {
		var prev = in 
		var next = Vector[(Any,Iterable[Any])]()
		for ( s <- steps ) {
			next = Vector[(Any,Iterable[Any])]()
			for ( processor <- s ) {
				for ( tuple <- prev.zipWithIndex; if tuple._1 != null ) {
					processor.startM(q,tuple._1._2,tuple._2,tuple._1._1 )
				}
			}
			// The queue runs once per stage, after every processor has queued its jobs and before
			// any collectM.
			if ( q.length > 0 ) q.run
			for ( processor <- s ) {
				var ii  = 0
				while ( ii < prev.length ) {
					var r = processor.collectM(q, prev, ii)
					if ( r != null ) next = next ++ r
					ii  = ii+1
				}
			}
			prev = next 
		}
		prev
	}
}
