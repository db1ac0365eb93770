/*
 * Declares OutputStage, a marker trait with no members.
 */
package train

trait OutputStage
